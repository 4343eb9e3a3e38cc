/*
 * Presents several input streams as one sequential stream, in the order they were added. Reads go
 * to the stream at index current, and when that stream reports end of data the index moves on to
 * the next one. Once every stream is exhausted, current stays at or past the end, so later reads
 * return -1 and available() returns 0.
 */
package com.mob.tools.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * <p>多个输入流连接起来组成一条流
 */
public class ChainedInputStream extends InputStream {
	private ArrayList<InputStream> streams;
	/**
	 * Index of the stream now being read; it only ever grows, and it reaches the stream count once
	 * the last stream returns -1.
	 */
	private int current;

	ChainedInputStream() {
		streams = new ArrayList<InputStream>();
	}

	/** 表名是否为空，以决定是否要读取数据 */
	private boolean isEmpty() {
		if (streams == null || streams.size() <= 0) {
			return true;
		}
		return false;
	}

	/** 添加子流 */
	public void addInputStream(InputStream stream) throws Throwable {
		streams.add(stream);
	}

	@Override
	public int available() throws IOException {
		// Counts only the current stream, not the bytes still waiting in later streams.
		if (isEmpty() || current >= streams.size()) { return 0; }
		return streams.get(current).available();
	}

	@Override
	public void close() throws IOException {
		for (InputStream is:streams) {
			is.close();
		}
	}

	@Override
	public int read() throws IOException {
		if (isEmpty() || current >= streams.size()) { return -1; } 

		while(true) {
			int result=streams.get(current).read();
			if (result >= 0) {
				// 星名这个流可能会有更多的数据需要读取
				return result;
			} else {
				// 如果当前流没有更多字节可读取
			    // 1，使用下一个流来读取
				// 2，如果当前是倒数第二个流，并且倒数第一个流也读完了，则直接返回当前值，这个时候就是-1，表名没有更多可读取的字节了
				if (++current>=streams.size()) {
					return result;
				}
			}
		}

	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		if (isEmpty() || current >= streams.size()) { return -1; }

		while(true) {
			int result=streams.get(current).read(buffer, off, len);
			if (result >= 0) {
				// 星名这个流可能会有更多的数据需要读取
				return result;
			} else {
				// 如果当前流没有更多字节可读取
			    // 1，使用下一个流来读取
				// 2，如果当前是倒数第二个流，并且倒数第一个流也读完了，则直接返回当前值，这个时候就是-1，表名没有更多可读取的字节了
				if (++current>=streams.size()) {
					return result;
				}
			}
		}

	}

	@Override
	public long skip(long n) throws IOException {
		throw new IOException();
	}

}
