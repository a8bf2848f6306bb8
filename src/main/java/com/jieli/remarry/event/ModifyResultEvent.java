package com.jieli.remarry.event;

import java.util.Map;

/**
 * 资料修改结果事件
 */
public class ModifyResultEvent {
    /**
     * modifyFrom is the profile item's key. content is the value the item shows, values the
     * key-value pairs to send to the server, and currentValue the edit page's value when it was
     * submitted.
     */
    private int modifyFrom;
    private String content;
    private Map<String, String> values;
    private String currentValue;

    public ModifyResultEvent(int modifyFrom, String content, Map<String, String> values, String currentValue) {
        this.modifyFrom = modifyFrom;
        this.content = content;
        this.values = values;
        this.currentValue = currentValue;
    }

    public int getModifyFrom() {
        return modifyFrom;
    }

    /**
     * The same as getModifyFrom: the item key the profile form looks its row up by.
     */
    public int getKey() {
        return modifyFrom;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public String getCurrentValue() {
        return currentValue;
    }
}
