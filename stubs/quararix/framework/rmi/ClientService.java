package quararix.framework.rmi;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONNull;
import quararix.net.sf.json.JSONObject;

/**
 * Stand-in for the host's remote service: it calls a public method of one service object, found by
 * name and argument count, with its JSON arguments turned into the parameter types.
 */
public class ClientService {

	private final Object service;

	public ClientService(Object service) {
		this.service = service;
	}

	public Object execute(String methodName, JSONArray params) {
		for (Method method : service.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == params.length()
					&& !Modifier.isStatic(method.getModifiers())) {
				Type[] types = method.getGenericParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < args.length; i++) {
					args[i] = toJava(params.get(i), types[i]);
				}
				try {
					return method.invoke(service, args);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
							: new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException("No method " + service.getClass().getSimpleName() + "." + methodName
				+ " with " + params.length() + " arguments");
	}

	private static Object toJava(Object json, Type type) {
		Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		if (json == null || json instanceof JSONNull) {
			return cls.isPrimitive() ? toJava("0", cls) : null;
		}
		if (cls == String.class || cls == Object.class) {
			return json.toString();
		}
		if (cls.isEnum()) {
			return Enum.valueOf(cls.asSubclass(Enum.class), json.toString());
		}
		if (cls == int.class || cls == Integer.class) {
			return Integer.valueOf(json.toString());
		}
		if (cls == long.class || cls == Long.class) {
			return Long.valueOf(json.toString());
		}
		if (cls == double.class || cls == Double.class) {
			return Double.valueOf(json.toString());
		}
		if (cls == boolean.class || cls == Boolean.class) {
			return Boolean.valueOf(json.toString());
		}
		if (cls == JSONObject.class || cls == JSONArray.class) {
			return json instanceof String ? (cls == JSONObject.class ? new JSONObject((String) json) : new JSONArray((String) json)) : json;
		}
		if (json instanceof String && ((String) json).startsWith("[")) {
			json = new JSONArray((String) json);
		} else if (json instanceof String && ((String) json).startsWith("{")) {
			json = new JSONObject((String) json);
		}
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			Type element = cls.isArray() ? cls.getComponentType()
					: type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
			element = element instanceof WildcardType ? ((WildcardType) element).getUpperBounds()[0] : element;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i), element instanceof Class || element instanceof ParameterizedType ? element : Object.class));
			}
			if (cls.isArray()) {
				Object result = Array.newInstance(cls.getComponentType(), list.size());
				for (int i = 0; i < list.size(); i++) {
					Array.set(result, i, list.get(i));
				}
				return result;
			}
			return list;
		}
		JSONObject object = (JSONObject) json;
		if (Map.class.isAssignableFrom(cls)) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<?> keys = object.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				map.put(key, object.get(key));
			}
			return map;
		}
		// an interface, such as IPage, is handed in as a proxy whose getters read the JSON object
		if (cls.isInterface()) {
			return Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[] { cls }, (proxy, method, args) -> {
				String name = method.getName().replaceFirst("^(get|is)", "");
				String key = Character.toLowerCase(name.charAt(0)) + name.substring(1);
				return object.has(key) ? toJava(object.get(key), method.getGenericReturnType()) : null;
			});
		}
		return JSONObject.toBean(object, cls);
	}

	/** The result as JSON: an object, an array or a plain value. */
	static Object toJson(Object value) {
		if (value == null) {
			return JSONNull.getInstance();
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof JSONObject
				|| value instanceof JSONArray) {
			return value;
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		if (value instanceof Collection || value.getClass().isArray()) {
			return JSONArray.fromObject(value);
		}
		return JSONObject.fromObject(value);
	}
}
