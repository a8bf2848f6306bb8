/*
 * Holds one child's answers from ChildrenDetailFragment, with a 1-based index.
 */
package com.jieli.remarry.ui.profile.entity;

import java.io.Serializable;

public class ChildDetailEntity implements Serializable {
    public int index;
    public int gender;
    public int age;
    public int cohabit;
}
