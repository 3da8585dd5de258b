package com.cyrarex.pws.comparator;

import java.util.Comparator;

/**
 * Компаратор для сохраниения порядка сбора данных.
 **/
public class AllEqualComparator implements Comparator{

    @Override
    public int compare(Object obj1, Object obj2) {
        return 0;
    }
}
