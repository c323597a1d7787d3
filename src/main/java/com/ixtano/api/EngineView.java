package com.ixtano.api;

/**
 * A reading of one engine.
 *
 * @param status the engine's state
 * @param rpm how fast the crankshaft is turning
 * @param availableTorque the torque the engine can deliver
 * @param loadTorque the torque being taken out of it
 * @param cylinders the number of cylinders
 * @param firing the number of cylinders firing
 * @param temperature the engine temperature
 * @param oilCondition the condition of the oil
 * @param boost the boost
 * @param health the engine's health, in lower case
 * @param cause the cause of a fault, in lower case
 */
public record EngineView(
		EngineStatus status,
		float rpm,
		float availableTorque,
		float loadTorque,
		int cylinders,
		int firing,
		float temperature,
		float oilCondition,
		float boost,
		String health,
		String cause
) {}
