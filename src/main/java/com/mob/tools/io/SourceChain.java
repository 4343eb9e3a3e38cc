package com.mob.tools.io;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * <p>流式数据链组成的一条流链
 */
public class SourceChain extends StreamSource {
	private ArrayList<StreamSource> sources;
	
	public SourceChain() {
		sources=new ArrayList<StreamSource>();
	}
	
	public SourceChain append(StreamSource child)throws Throwable {
		sources.add(child);
		return this;
	}

	@Override
	protected InputStream getInputStream() throws Throwable {
		// Children are chained in the order they were added, each child's getInputStream() being
		// called once here.
		ChainedInputStream is=new ChainedInputStream();
		for (StreamSource s:sources) {
			is.addInputStream(s.getInputStream());
		}
		return is;
	}
	
	@Override
	protected long length() throws Throwable {
		// The total is the sum of every child's length(). It is 0 when there are no children.
		long len=0;
		for(StreamSource s:sources)
			len+=s.length();
		return len;
	}
	
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		for(StreamSource source:sources)
			sb.append(source.toString());
		return sb.toString();
	}
}
