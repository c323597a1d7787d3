package com.ixtano.compat.computercraft;

import com.ixtano.registry.CEBlockEntities;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** Registers the peripheral capability on every engine block entity. */
public final class ComputerCraftCompat {

    private ComputerCraftCompat() {
    }

    /**
     * The side is ignored, so every face exposes the same peripheral. An engine block entity left
     * out here is not visible to computers.
     */
    public static void register(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                PeripheralCapability.get(),
                CEBlockEntities.CRANKSHAFT.get(),
                (be, side) -> new EnginePeripheral(be));
        event.registerBlockEntity(
                PeripheralCapability.get(),
                CEBlockEntities.CYLINDER.get(),
                (be, side) -> new EnginePeripheral(be));
        event.registerBlockEntity(
                PeripheralCapability.get(),
                CEBlockEntities.CYLINDER_HEAD.get(),
                (be, side) -> new EnginePeripheral(be));
        event.registerBlockEntity(
                PeripheralCapability.get(),
                CEBlockEntities.ROTOR_HOUSING.get(),
                (be, side) -> new EnginePeripheral(be));
    }
}
