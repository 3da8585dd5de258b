package com.utils.common5.dbms;

/**
 * The FETCH_BYONE types need a scrollable result set, because ResultSetList calls absolute and
 * last.
 */
public enum ResultSetListType{
FETCH_ALL,//Все данные загружаются сразу
FETCH_BYONE_CALCSIZE,//Данные загружаются построчно, размер высчитывается динамически
FETCH_BYONE_NOCALCSIZE;//Данные загружаются построчно, размер не высчитывается
}
