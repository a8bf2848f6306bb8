package com.jieli.remarry.base.util;

import java.util.ArrayList;

/**
 * The list type the screens keep their rows in and share by reference with their adapters.
 */
public class ZAArray<T> extends ArrayList<T> {
}
