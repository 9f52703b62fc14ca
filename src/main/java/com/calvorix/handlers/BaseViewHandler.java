/*
 * Empty base type with no members; ContentLookInnerViewHandler extends it.
 */
package com.calvorix.handlers;

public class BaseViewHandler
{

}
