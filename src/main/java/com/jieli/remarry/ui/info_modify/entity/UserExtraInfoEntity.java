/*
 * Holds a user's extra profile data as nested entities. These are the nickname and divorce-reason
 * audit records, a ChangeEntity of integer flags, the wantChild string, and the children and
 * pictures lists. Each class here, including the nested ones, extends BaseEntity and returns an
 * empty array from uniqueKey.
 */
package com.jieli.remarry.ui.info_modify.entity;

import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.network.entities.BaseEntity;
import com.jieli.remarry.ui.profile.entity.ChildDetailEntity;

import java.util.List;

//获取是否可修改信息
public class UserExtraInfoEntity extends BaseEntity {
    /**
     * 昵称及离婚原因的审核信息
     */
    public AuditEntity audit;
    /**
     * Integer flags for the height, education and child fields, held in ChangeEntity.
     */
    public ChangeEntity change;
    /**
     * 是否想要孩子
     */
    public String wantChild;
    //子女列表
    public List<ChildDetailEntity> children;
    //用户上传照片
    public List<Picture> pictures;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

    /**
     * Groups the two audit records so they arrive as one audit object.
     */
    public static class AuditEntity extends BaseEntity {
        //昵称信息
        public NickNameAuditEntity nickNameAudit;
        //离婚原因信息
        public DivorceReasonAudit divorceReasonAudit;

        @Override
        public String[] uniqueKey() {
            return new String[0];
        }
    }

    public static class DivorceReasonAudit extends BaseEntity {
        //审核状态
        public int status;
        /**
         * Text under audit, paired with the integer status and the hasSet flag.
         */
        public String content;
        //原因
        public String reason;
        //是否设置过
        public boolean hasSet;

        @Override
        public String[] uniqueKey() {
            return new String[0];
        }
    }

    public static class NickNameAuditEntity extends BaseEntity {
        //审核状态
        public int status;
        public String content;
        //是否设置过，true：已设置 false:未设置
        public boolean hasSet;

        @Override
        public String[] uniqueKey() {
            return new String[0];
        }
    }

    /**
     * The flags are plain ints, so callers compare numeric values rather than test a boolean.
     */
    public static class ChangeEntity extends BaseEntity {
        //是否可修改身高
        public int height;
        //是否可修改学历
        public int education;
        //是否可修改子女情况
        public int child;

        @Override
        public String[] uniqueKey() {
            return new String[0];
        }
    }
}
