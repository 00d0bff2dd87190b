/*
 * Derives the URI of an object's annotation from the object's data URI. If the data path contains
 * fcfs_data, that segment is swapped for fcfs_metadata and custom-metadata.xml is appended to the
 * path. Otherwise a type=custom-metadata query parameter is added. An annotation name, when given,
 * is added as an annotation parameter in both cases.
 */
package com.quanoren.auto.commons.util.hcp.object;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

public class HCPObject {

	private static final String FCFS_DATA = "fcfs_data";
	private static final String FCFS_METADATA = "fcfs_metadata";
	private static final String TYPE_PARAMETER = "type";
	private static final String CUSTOM_METADATA_PARAMETER = "custom-metadata";
	private static final String ANNOTATION_PARAMETER = "annotation";
	private static final String DEFAULT_ANNOTATION_NAME = "custom-metadata.xml";

	private final URI dataPath;

	public HCPObject(URI dataPath) {
		this.dataPath = dataPath;
	}

	public URI getAnnotationURI() throws URISyntaxException {
		return getAnnotationURI(null);
	}

	public URI getAnnotationURI(String annotationName) throws URISyntaxException {
		// The builder starts from the full data URI, so any query parameters it already has are
		// kept and the new ones are appended after them.
		URIBuilder uriBuilder = new URIBuilder(dataPath);

		if (dataPath.getPath().contains(FCFS_DATA)) {
			String path = dataPath.getPath();
			// replace changes every occurrence, e.g. /a/fcfs_data/b becomes
			// /a/fcfs_metadata/b/custom-metadata.xml.
			path = path.replace(FCFS_DATA, FCFS_METADATA);
			path += "/" + DEFAULT_ANNOTATION_NAME;
			uriBuilder.setPath(path);
		} else {
			uriBuilder.addParameter(TYPE_PARAMETER, CUSTOM_METADATA_PARAMETER);
		}
		if (annotationName != null) {
			uriBuilder.addParameter(ANNOTATION_PARAMETER, annotationName);
		}
		return uriBuilder.build();
	}

	public URI getDataPath() {
		return this.dataPath;
	}

}
