/*
 * Empty BLObject subclass with no fields or methods of its own.
 */
package com.cyrarex.pws.blogic;

import com.utils.common5.dbms.BLObject;

public class PWSCardHolder extends BLObject
{
}
