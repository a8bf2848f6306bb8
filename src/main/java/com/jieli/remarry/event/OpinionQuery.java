/*
 * Event describing an opinion request or result, built by one of four constructors that each fill
 * a different subset of fields. Fields a constructor does not set keep their defaults of 0 or
 * null, so a reader must know which constructor produced the event before trusting a getter. The
 * arrays are stored as passed, not copied, so later changes by the sender show through.
 */
package com.jieli.remarry.event;

import com.jieli.remarry.ui.opinion.entity.OpinionDetailEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionEntity;

/**
 * 观点查询事件
 */
public class OpinionQuery {
    private OpinionEntity opinion;
    private OpinionDetailEntity detail;
    private int opinionId;
    private int startIndex;
    private int count;
    private int flags;
    private boolean[] selections;
    private int[] choices;

    /**
     * Carries only an id and a start index; every other field stays at its default.
     */
    public OpinionQuery(int opinionId, int startIndex) {
        this.opinionId = opinionId;
        this.startIndex = startIndex;
    }

    /**
     * Carries an id with an OpinionEntity; count, flags and startIndex stay 0.
     */
    public OpinionQuery(int opinionId, OpinionEntity opinion) {
        this.opinionId = opinionId;
        this.opinion = opinion;
    }

    /**
     * Carries an id, a count and flags; both entities and both arrays stay null.
     */
    public OpinionQuery(int opinionId, int count, int flags) {
        this.opinionId = opinionId;
        this.count = count;
        this.flags = flags;
    }

    /**
     * Carries an id, a count, a detail and the selection and choice arrays; opinion stays null and
     * startIndex 0.
     */
    public OpinionQuery(int opinionId, int count, OpinionDetailEntity detail, boolean[] selections, int[] choices) {
        this.opinionId = opinionId;
        this.count = count;
        this.detail = detail;
        this.selections = selections;
        this.choices = choices;
    }

    public int getCount() {
        return count;
    }

    public int getOpinionId() {
        return opinionId;
    }

    public int getFlags() {
        return flags;
    }

    public OpinionDetailEntity getDetail() {
        return detail;
    }

    public boolean[] getSelections() {
        return selections;
    }

    public int[] getChoices() {
        return choices;
    }

    public OpinionEntity getOpinion() {
        return opinion;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
