// Stand-in for the platform's multi-language text: a map of language to text, read in the request's language.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

	private static final long serialVersionUID = 1L;

	public LocaleString() {
	}

	public LocaleString(String text) {
		put(RequestContext.get().getLang().name(), text);
	}

	@Override
	public String getLocaleValue() {
		return get(RequestContext.get().getLang().name());
	}

	@Override
	public String toString() {
		return getLocaleValue();
	}
}
