/*
 * Shows GsonTypeAdapterFactory choosing the concrete class to read for each API version. The
 * subclass names the static method classFor, which maps a version to Document or DocumentV2, so
 * the same JSON read as Document gives a different runtime class under each version.
 */
package com.quanoren.auto.commons.util.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonTypeAdapterFactoryTest {

	public enum ApiVersion {
		V1, V2
	}

	public static class Document {
		public String name;

		/**
		 * V1 maps to the base class and any other version to DocumentV2.
		 */
		public static Class<? extends Document> classFor(ApiVersion version) {
			return version == ApiVersion.V1 ? Document.class : DocumentV2.class;
		}
	}

	public static class DocumentV2 extends Document {
		public int size;
	}

	private static class VersionFactory extends GsonTypeAdapterFactory<ApiVersion> {
		VersionFactory(ApiVersion version) {
			super(version, ApiVersion.class);
		}

		@Override
		protected String getClassMethodName() {
			// This name has to match the static method on Document that takes the version, since
			// the tests rely on classFor picking the class.
			return "classFor";
		}
	}

	private static Gson gson(ApiVersion version) {
		return new GsonBuilder().registerTypeAdapterFactory(new VersionFactory(version)).create();
	}

	@Test
	public void eachApiVersionReadsItsOwnClass() {
		String json = "{\"name\":\"doc\",\"size\":4}";

		// Under V1 the size field has no place to go and is dropped; under V2 it is read into
		// DocumentV2.
		Document v1 = gson(ApiVersion.V1).fromJson(json, Document.class);
		Document v2 = gson(ApiVersion.V2).fromJson(json, Document.class);

		assertEquals(Document.class, v1.getClass());
		assertEquals("doc", v1.name);
		assertTrue(v2 instanceof DocumentV2);
		assertEquals(4, ((DocumentV2) v2).size);
		// Writing keeps the object's own fields, so a plain Document under V2 comes out without
		// size, and an int array is written as usual.
		assertEquals("{\"name\":\"doc\"}", gson(ApiVersion.V2).toJson(v1));
		assertEquals("[1,2]", gson(ApiVersion.V2).toJson(new int[] {1, 2}));
	}
}
