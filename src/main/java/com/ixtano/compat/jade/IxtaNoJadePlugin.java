/*
 * Jade finds this plugin through its annotation and calls both methods. The common registration
 * attaches the provider as a server data source, keyed by block entity class. The client
 * registration attaches it as a tooltip component, keyed by block class. Each engine kind has to
 * appear in both lists: with only the server entry its data is sent but never shown, and with only
 * the client entry no data arrives, so no lines are added.
 */
package com.ixtano.compat.jade;

import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.content.rotor.RotorHousingBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade plugin: registers the engine provider on every engine block, for server data and for the tooltip.
 */
@WailaPlugin(IxtaNoJadePlugin.ID)
public class IxtaNoJadePlugin implements IWailaPlugin {

    /**
     * Also the namespace of the provider's UID in EngineJadeProvider.
     */
    public static final String ID = "create_engines";

    @Override
    public void register(IWailaCommonRegistration registration) {
        var provider = EngineJadeProvider.INSTANCE;
        registration.registerBlockDataProvider(provider, CrankshaftBlockEntity.class);
        registration.registerBlockDataProvider(provider, CylinderBlockEntity.class);
        registration.registerBlockDataProvider(provider, CylinderHeadBlockEntity.class);
        registration.registerBlockDataProvider(provider, RotorHousingBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        var provider = EngineJadeProvider.INSTANCE;
        registration.registerBlockComponent(provider, CrankshaftBlock.class);
        registration.registerBlockComponent(provider, CylinderBlock.class);
        registration.registerBlockComponent(provider, CylinderHeadBlock.class);
        registration.registerBlockComponent(provider, RotorHousingBlock.class);
    }
}
