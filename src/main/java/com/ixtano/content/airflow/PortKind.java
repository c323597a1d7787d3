package com.ixtano.content.airflow;

/**
 * The two ends an engine breathes through.
 */
public enum PortKind {
	/** Where air comes in. */
	INTAKE,
	/** Where gas goes out. */
	EXHAUST
}
