package com.calvevan.lslx.stub;

/**
 * 占位
 */
public class PlaceholderStub {
}
