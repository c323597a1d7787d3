// Stand-in for Minecraft's Connection: the link a packet came over (client and server share one process here).
package net.minecraft.network;

/**
 * Has no members, unlike Minecraft's Connection, which is a netty channel handler.
 */
public class Connection {
}
