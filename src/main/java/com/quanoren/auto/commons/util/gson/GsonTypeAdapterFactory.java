package com.quanoren.auto.commons.util.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * This class is used to create gson serializers in a way 
 * that fits the API versions methodology used by the automation framework
 */

public abstract class GsonTypeAdapterFactory<K extends Enum<K>> implements TypeAdapterFactory {
	private final Class<K> versionClazz;
    private final K apiVersion;

    public GsonTypeAdapterFactory(K apiVersion, Class<K> clazz) {
        this.versionClazz = clazz;
        this.apiVersion = apiVersion;
    }
    
    /**
     * Gives the name of the method of the target class that is used during
     * deserialization. That method takes the API version and returns the class
     * to deserialize into.
     *
     * @return the method name to use with reflection.
     */
    abstract protected String getClassMethodName();

    @SuppressWarnings("unchecked")
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// The raw type is used to look up the static version-resolving method on the target class.
		Class<T> clazz =  (Class<T>) type.getRawType();
    	Method method;
		try {
			// The method must take exactly the version enum class as its parameter.
			method = clazz.getMethod(getClassMethodName(), versionClazz );
	   	    if(method == null){
	   	    	return null;
	   	    }
	   	    return new VersionedJsonTypeAdapter<T>(gson, apiVersion, clazz, method);
		} catch (NoSuchMethodException e) {
			 // Returning null tells Gson this factory does not handle the type, so other adapters
			 // are tried.
			 return null;
		}
	}

    protected class VersionedJsonTypeAdapter<T> extends TypeAdapter<T> {

        private final Gson gson;
        private final K apiVersion;
        private final Class<T> clazz;
        private final Method method;

        @SuppressWarnings("unchecked")
		public VersionedJsonTypeAdapter(Gson gson, K apiVersion, Class<T> clazz, Method method) {
            this.gson = gson;
            this.apiVersion = apiVersion;
            this.clazz = clazz;
            this.method = method;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
             // Writing ignores the API version and uses the next adapter for the declared class.
             getAdapter(clazz).write(out, value);
        }

        @SuppressWarnings("unchecked")
		@Override
        public T read(JsonReader in) throws IOException {
           // Falls back to the declared class if the version method cannot be invoked.
           Class<? extends T> c = clazz;
           try {
			// Static invocation with a null target; the method returns the class to deserialize
			// into for this version.
			c =  (Class<? extends T>) method.invoke(null, apiVersion);
           } catch (IllegalAccessException e) {
				//Exception Eaten
			} catch (IllegalArgumentException e) {
				//Exception Eaten
			} catch (InvocationTargetException e) {
				//Exception Eaten
			}
           return getAdapter(c).read(in);
        }

        private TypeAdapter<T> getAdapter(Class<?> clazz) {
            // getDelegateAdapter skips this factory, so the lookup does not come back to this
            // adapter.
            return (TypeAdapter<T>) gson
                    .getDelegateAdapter(GsonTypeAdapterFactory.this, TypeToken.get(clazz));
        }

    }

}
