/*
 * Holds a recorded blueprint's text, name and part count, and gives it a save codec and a network
 * codec that share the text and name length limits.
 */
package com.ixtano.content.blueprint;

import com.ixtano.engine.blueprint.BlueprintNames;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A recorded blueprint: its text, a cleaned-up name and its part count.
 */
public record RecordedBlueprint(String text, String name, int parts) {
    /**
     * Runs on every construction, including decoding by both codecs, so a name read from save data
     * or the network is cleaned too.
     */
    public RecordedBlueprint {
        name = BlueprintNames.clean(name);
    }

    /**
     * Decoding fails when the text is longer than 262,144 characters or the name longer than 48,
     * or when parts is outside 0 to 4096.
     */
    public static final Codec<RecordedBlueprint> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.string(0, 262_144).fieldOf("text").forGetter(RecordedBlueprint::text),
            Codec.string(0, 48).fieldOf("name").forGetter(RecordedBlueprint::name),
            Codec.intRange(0, 4096).fieldOf("parts").forGetter(RecordedBlueprint::parts))
            .apply(i, RecordedBlueprint::new));

    public static final StreamCodec<ByteBuf, RecordedBlueprint> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(262_144), RecordedBlueprint::text,
            ByteBufCodecs.stringUtf8(48), RecordedBlueprint::name,
            ByteBufCodecs.VAR_INT, RecordedBlueprint::parts,
            RecordedBlueprint::new);
}
