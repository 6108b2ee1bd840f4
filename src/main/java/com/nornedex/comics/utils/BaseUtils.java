package com.nornedex.comics.utils;

/**
 * 工具类的基础类
 */
public class BaseUtils {

}
