package com.greenwireapss.fastrecordpro.entities;

import java.io.File;
import java.io.Serializable;

/**
 * A video file of the gallery: its name (titulo) and its absolute path (uri). Serializable so it
 * can travel as an intent extra.
 */
public class Video implements Serializable {
	private String titulo;
	private String uri;

	public Video(File f) {
		titulo = f.getName();
		uri = f.getAbsolutePath();
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
