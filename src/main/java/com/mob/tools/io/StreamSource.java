/*
 * Base type for sources; SourceChain concatenates its children's streams and sums their lengths.
 */
package com.mob.tools.io;

import java.io.InputStream;

/**
 * <p>流式数据源，getInputStream() 打开它的输入流，length() 给出它的字节数
 */
public abstract class StreamSource {

	protected abstract InputStream getInputStream() throws Throwable;

	protected abstract long length() throws Throwable;
}
