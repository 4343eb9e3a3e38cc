package com.mob.tools.b;

import java.io.InputStream;

/**
 * <p>流式数据源，a() 打开它的输入流，b() 给出它的字节数
 */
public abstract class c {

	protected abstract InputStream a() throws Throwable;

	protected abstract long b() throws Throwable;
}
