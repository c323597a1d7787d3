// Stand-in for FML's IModInfo: the id and version of a loaded mod.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getVersion();
}
