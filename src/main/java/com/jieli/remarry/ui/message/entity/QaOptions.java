/*
 * Serializable wrapper that carries one ChatDetailInitData in qaData.
 */
package com.jieli.remarry.ui.message.entity;

import java.io.Serializable;

public class QaOptions implements Serializable {
    public ChatDetailInitData qaData;
}
