// Stand-in for the phone's OpenGL ES 1.x driver (GL10, GL11 and GL11Ext): there is no GPU here.
// It names textures from glGenTextures, reports no error and no compression extension, counts
// the calls the renderers make, and draws nothing.
package com.dorbeno.j2me.game;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLStandIn
{
	public final Map<String, Integer> calls = new HashMap<String, Integer>();
	private int nextTexture = 1;

	public final GL10 gl = (GL10)Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) ->
	{
		String name = method.getName();
		Integer n = calls.get(name);
		calls.put(name, n == null ? 1 : n + 1);
		if (name.equals("glGenTextures"))
		{
			int[] ids = (int[])args[1];
			for (int i = 0; i < (Integer)args[0]; i++)
				ids[(Integer)args[2] + i] = nextTexture++;
		}
		if (name.equals("glGetString"))
			return "";
		Class<?> t = method.getReturnType();
		if (t == int.class)
			return 0;
		if (t == boolean.class)
			return false;
		return null;
	});

	public int count(String call)
	{
		Integer n = calls.get(call);
		return n == null ? 0 : n;
	}
}
