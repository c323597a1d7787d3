package com.ixtano.compat.computercraft;

import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.registry.CEBlockEntities;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** Registers the peripheral capability on every engine block entity. */
public final class ComputerCraftCompat {

    private ComputerCraftCompat() {
    }

    /**
     * The side is ignored, so every face exposes the same peripheral. Each factory's cast matches
     * the type it is registered for, and an engine block entity left out here is not visible to
     * computers.
     */
    public static void register(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                PeripheralCapability.get(),
                CEBlockEntities.CRANKSHAFT.get(),
                (be, side) -> new EnginePeripheral((CrankshaftBlockEntity) be));
        event.registerBlockEntity(
                PeripheralCapability.get(),
                CEBlockEntities.CYLINDER.get(),
                (be, side) -> new EnginePeripheral((CylinderBlockEntity) be));
        event.registerBlockEntity(
                PeripheralCapability.get(),
                CEBlockEntities.CYLINDER_HEAD.get(),
                (be, side) -> new EnginePeripheral((CylinderHeadBlockEntity) be));
        event.registerBlockEntity(
                PeripheralCapability.get(),
                CEBlockEntities.ROTOR_HOUSING.get(),
                (be, side) -> new EnginePeripheral((RotorHousingBlockEntity) be));
    }
}
