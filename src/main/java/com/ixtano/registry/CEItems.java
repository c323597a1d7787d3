/*
 * Declares the mod's items through the shared Registrate builder held by IxtaNo.REGISTRATE, one
 * static field per item. Each field chains the item's id and factory, optional item properties, an
 * optional display name and a model generator, then calls register() to get an ItemEntry handle.
 * Other code reads these handles to reach the items. Nothing is registered until this class is
 * initialised, which the empty register() method at the end exists to trigger.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.CreativeServiceKitItem;
import com.ixtano.content.ServiceKitItem;
import com.ixtano.content.WornPartItem;
import com.ixtano.content.blueprint.BlueprintItem;
import com.ixtano.content.headphones.HeadphonesItem;
import com.ixtano.content.jerrycan.JerryCanItem;
import com.ixtano.content.tool.BankBuilderItem;
import com.ixtano.content.tool.TimingToolItem;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Holder for every item this mod registers through IxtaNo.REGISTRATE. Each field is
 * registered when this class is initialised, in the order the fields are declared, because Java
 * runs static initialisers from top to bottom.
 */
public final class CEItems {

    /**
     * The private constructor blocks instances, since every member is static and the class only
     * holds entries.
     */
    private CEItems() {}

    /**
     * The explicit <Item> type argument fixes the builder's type to Item so the entry is
     * ItemEntry<Item> and matches the field; Java generics are invariant, so an entry typed by the
     * WornPartItem subclass would not assign here. lang replaces the display name Registrate would
     * otherwise derive from the id. withExistingParent makes the item model inherit a block model
     * under block/cylinder, so that parent model must exist in the mod's resources when models are
     * generated.
     */
    public static final ItemEntry<Item> PISTON = IxtaNo.REGISTRATE
            .<Item>item("piston", WornPartItem::new)
            .lang("Engine Piston")
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder/piston")))
            .register();

    public static final ItemEntry<Item> CONNECTING_ROD = IxtaNo.REGISTRATE
            .<Item>item("connecting_rod", WornPartItem::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder/rod_item")))
            .register();

    /**
     * Item::new already yields an Item, so no type argument is needed; the model reuses an item
     * variant from the cylinder head models.
     */
    public static final ItemEntry<Item> FUEL_INJECTOR = IxtaNo.REGISTRATE
            .item("fuel_injector", Item::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder_head/injector_item")))
            .register();

    public static final ItemEntry<Item> LIGHT_CONNECTING_ROD = IxtaNo.REGISTRATE
            .<Item>item("light_connecting_rod", WornPartItem::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder/light_rod_item")))
            .register();

    public static final ItemEntry<Item> HEAVY_CONNECTING_ROD = IxtaNo.REGISTRATE
            .<Item>item("heavy_connecting_rod", WornPartItem::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder/heavy_rod_item")))
            .register();

    public static final ItemEntry<Item> SPARK_PLUG = IxtaNo.REGISTRATE
            .<Item>item("spark_plug", WornPartItem::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder_head/plug_item")))
            .register();

    public static final ItemEntry<Item> FORGED_PISTON = IxtaNo.REGISTRATE
            .<Item>item("forged_piston", WornPartItem::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder/forged_piston")))
            .register();

    public static final ItemEntry<Item> HIGH_COMPRESSION_PISTON = IxtaNo.REGISTRATE
            .<Item>item("high_compression_piston", WornPartItem::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder/high_compression_piston")))
            .register();

    public static final ItemEntry<Item> LOW_COMPRESSION_PISTON = IxtaNo.REGISTRATE
            .<Item>item("low_compression_piston", WornPartItem::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder/low_compression_piston")))
            .register();

    /**
     * generated builds a flat item model whose texture is the sprite at item/piston_ring, unlike
     * the entries above that inherit 3D block models.
     */
    public static final ItemEntry<Item> PISTON_RING = IxtaNo.REGISTRATE
            .item("piston_ring", Item::new)
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/piston_ring")))
            .register();

    public static final ItemEntry<Item> PRECISION_INJECTOR = IxtaNo.REGISTRATE
            .item("precision_injector", Item::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder_head/precision_injector_item")))
            .register();

    public static final ItemEntry<Item> INJECTOR_ASSIST = IxtaNo.REGISTRATE
            .item("injector_assist", Item::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder_head/assist_item")))
            .register();

    public static final ItemEntry<Item> IGNITION_COIL = IxtaNo.REGISTRATE
            .item("ignition_coil", Item::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/cylinder_head/coil_item")))
            .register();

    /**
     * The gaskets use the WornPartItem factory like the pistons and rods, but their models are
     * flat sprites rather than inherited block models.
     */
    public static final ItemEntry<Item> STOCK_GASKET = IxtaNo.REGISTRATE
            .<Item>item("stock_gasket", WornPartItem::new)
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/stock_gasket")))
            .register();

    public static final ItemEntry<Item> CARDBOARD_GASKET = IxtaNo.REGISTRATE
            .<Item>item("cardboard_gasket", WornPartItem::new)
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/cardboard_gasket")))
            .register();

    public static final ItemEntry<Item> RUBBER_GASKET = IxtaNo.REGISTRATE
            .<Item>item("rubber_gasket", WornPartItem::new)
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/rubber_gasket")))
            .register();

    public static final ItemEntry<Item> COPPER_GASKET = IxtaNo.REGISTRATE
            .<Item>item("copper_gasket", WornPartItem::new)
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/copper_gasket")))
            .register();

    /**
     * SequencedAssemblyItem is the item Create uses for the in-progress stage of a sequenced
     * assembly recipe; this entry points at the copper_gasket texture, so the unfinished gasket
     * looks the same as the finished one.
     */
    public static final ItemEntry<Item> INCOMPLETE_COPPER_GASKET = IxtaNo.REGISTRATE
            .<Item>item("incomplete_copper_gasket", SequencedAssemblyItem::new)
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/copper_gasket")))
            .register();

    /**
     * durability(24) makes the kit damageable with a maximum damage of 24; in vanilla, setting
     * durability also limits the stack size to 1.
     */
    public static final ItemEntry<Item> SERVICE_KIT = IxtaNo.REGISTRATE
            .<Item>item("service_kit", ServiceKitItem::new)
            .properties(p -> p.durability(24))
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/service_kit")))
            .register();

    /**
     * The creative kit has no durability, so stacksTo(1) caps its stack size explicitly; EPIC
     * rarity changes the colour of its displayed name.
     */
    public static final ItemEntry<Item> CREATIVE_SERVICE_KIT = IxtaNo.REGISTRATE
            .<Item>item("creative_service_kit", CreativeServiceKitItem::new)
            .properties(p -> p.stacksTo(1).rarity(Rarity.EPIC))
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/creative_service_kit")))
            .register();

    public static final ItemEntry<Item> APEX_SEALS = IxtaNo.REGISTRATE
            .item("apex_seals", Item::new)
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/apex_seals")))
            .register();

    /**
     * The rotors are plain Items whose models inherit block models under block/rotor_housing; only
     * this base rotor sets a custom display name.
     */
    public static final ItemEntry<Item> ROTOR = IxtaNo.REGISTRATE
            .item("rotor", Item::new)
            .lang("Engine Rotor")
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/rotor_housing/rotor_item")))
            .register();

    public static final ItemEntry<Item> HIGH_COMPRESSION_ROTOR = IxtaNo.REGISTRATE
            .item("high_compression_rotor", Item::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/rotor_housing/high_compression_rotor_item")))
            .register();

    public static final ItemEntry<Item> LOW_COMPRESSION_ROTOR = IxtaNo.REGISTRATE
            .item("low_compression_rotor", Item::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/rotor_housing/low_compression_rotor_item")))
            .register();

    public static final ItemEntry<Item> LIGHTWEIGHT_ROTOR = IxtaNo.REGISTRATE
            .item("lightweight_rotor", Item::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/rotor_housing/lightweight_rotor_item")))
            .register();

    public static final ItemEntry<Item> PRECISION_ROTOR = IxtaNo.REGISTRATE
            .item("precision_rotor", Item::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/rotor_housing/precision_rotor_item")))
            .register();

    /**
     * The oil filter's model inherits a model under block/sump.
     */
    public static final ItemEntry<Item> OIL_FILTER = IxtaNo.REGISTRATE
            .item("oil_filter", Item::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/sump/filter_item")))
            .register();

    /**
     * Typing the entry by TimingToolItem lets callers get the tool class from the entry without a
     * cast; stacksTo(1) limits it to one per slot.
     */
    public static final ItemEntry<TimingToolItem> TIMING_TOOL = IxtaNo.REGISTRATE
            .item("timing_tool", TimingToolItem::new)
            .properties(p -> p.stacksTo(1))
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/timing_tool/item")))
            .register();

    /**
     * Typed and limited to one per slot in the same way as the timing tool, with its model
     * inheriting from block/bank_builder/item.
     */
    public static final ItemEntry<BankBuilderItem> BANK_BUILDER = IxtaNo.REGISTRATE
            .item("bank_builder", BankBuilderItem::new)
            .properties(p -> p.stacksTo(1))
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/bank_builder/item")))
            .register();

    /**
     * Soot, nitre and compost cake are plain Items with flat sprite models, each using the texture
     * named after its own id.
     */
    public static final ItemEntry<Item> SOOT = IxtaNo.REGISTRATE
            .item("soot", Item::new)
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/soot")))
            .register();

    public static final ItemEntry<Item> NITRE = IxtaNo.REGISTRATE
            .item("nitre", Item::new)
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/nitre")))
            .register();

    public static final ItemEntry<Item> COMPOST_CAKE = IxtaNo.REGISTRATE
            .item("compost_cake", Item::new)
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/compost_cake")))
            .register();

    /**
     * The jerry can is typed by its own class but sets no properties, so it keeps whatever
     * defaults the builder or JerryCanItem applies.
     */
    public static final ItemEntry<JerryCanItem> JERRY_CAN = IxtaNo.REGISTRATE
            .item("jerry_can", JerryCanItem::new)
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/jerry_can/item")))
            .register();

    /**
     * The blueprint is typed by its own class, limited to one per slot, and uses a flat sprite
     * model.
     */
    public static final ItemEntry<BlueprintItem> BLUEPRINT = IxtaNo.REGISTRATE
            .item("blueprint", BlueprintItem::new)
            .properties(p -> p.stacksTo(1))
            .model((ctx, prov) -> prov.generated(ctx, prov.modLoc("item/blueprint")))
            .register();

    /**
     * lang gives a display name containing a hyphen, which could not come from the
     * underscore-separated id.
     */
    public static final ItemEntry<HeadphonesItem> HEADPHONES = IxtaNo.REGISTRATE
            .item("headphones", HeadphonesItem::new)
            .properties(p -> p.stacksTo(1))
            .lang("Noise-Cancelling Headphones")
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(), prov.modLoc("block/headphones/item")))
            .register();

    /**
     * Its empty body is deliberate: calling any static method makes the JVM initialise this class,
     * which runs every field initialiser above and so queues every item with Registrate.
     */
    public static void register() {}
}
