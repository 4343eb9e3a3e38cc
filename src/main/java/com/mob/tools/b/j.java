package com.mob.tools.b;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * <p>流式数据链组成的一条流链
 */
public class j extends c {
	private ArrayList<c> a;
	
	public j() {
		a=new ArrayList<c>();
	}
	
	public j a(c child)throws Throwable {
		a.add(child);
		return this;
	}

	@Override
	protected InputStream a() throws Throwable {
		// Children are chained in the order they were added, each child's a() being called once
		// here.
		k is=new k();
		for (c s:a) {
			is.a(s.a());
		}
		return is;
	}
	
	@Override
	protected long b() throws Throwable {
		// The total is the sum of every child's b(). It is 0 when there are no children.
		long len=0;
		for(c s:a)
			len+=s.b();
		return len;
	}
	
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		for(c source:a)
			sb.append(source.toString());
		return sb.toString();
	}
}
