// Stand-in for KubeJS's BindingRegistry: global names scripts can use.
package dev.latvian.mods.kubejs.script;

public interface BindingRegistry {
    void add(String name, Object value);
}
