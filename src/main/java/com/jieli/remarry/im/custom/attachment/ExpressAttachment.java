/*
 * Parses a type-3 body's data into Content with Gson; a malformed string leaves content null
 * rather than failing setEntity. The isLikeEachOther flag goes through FlagAdapter, so the
 * server's 1/0 and true/false both read as a boolean.
 */
package com.jieli.remarry.im.custom.attachment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * 表态结果（type 3）。entity.data 与 ext 中的 "myMsgContent" 都是 Content 的 JSON，字段同
 * MsgExpressContent：{"title","likeContent","isLikeEachOther","likeEachOtherContent","likeStatus","imContent"}
 */
public class ExpressAttachment extends BaseCustomAttachment {

    public Content content;

    @Override
    protected void parseData(String data) {
        try {
            content = new Gson().fromJson(data, Content.class);
        } catch (JsonParseException e) {
            content = null;
        }
    }

    public static class Content implements Serializable {
        public String title;
        public String likeContent;
        /**
         * 服务端以 1/0 下发（见 MsgExpressContent），也接受 true/false
         */
        @JsonAdapter(FlagAdapter.class)
        public boolean isLikeEachOther;
        public String likeEachOtherContent;
        /** 1 喜欢，其它为不喜欢 */
        public int likeStatus;
        public String imContent;
    }

    /**
     * 读 1/0 或 true/false，写 1/0
     */
    public static class FlagAdapter extends TypeAdapter<Boolean> {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            // Null and false both write 0; true writes 1.
            out.value(value != null && value ? 1 : 0);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // A JSON null reads as false, and its token is consumed so the reader moves on.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return false;
            }
            if (in.peek() == JsonToken.BOOLEAN) {
                return in.nextBoolean();
            }
            // Any other token is read as a number: 1 gives true, 0 gives false, and 2 also gives
            // true, since only zero counts as false.
            return in.nextInt() != 0;
        }
    }
}
