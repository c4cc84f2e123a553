// Stand-in for the ksoap2 SOAP client, which no registry here serves: only what Search_Activity calls.
package org.ksoap2.serialization;

import java.util.ArrayList;

// A SOAP element whose properties are its child elements, in order
public class SoapObject {

	public final String namespace;
	public final String name;
	public final ArrayList<String> names = new ArrayList<>();
	public final ArrayList<Object> values = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++) {
			s.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return s.append('}').toString();
	}
}
