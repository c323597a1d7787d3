// Stand-in for Minecraft's StateDefinition: every state of an owner, one object per combination of values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final Map<List<Comparable<?>>, S> byValues = new HashMap<>();
    private final List<S> states;

    private StateDefinition(O owner, Factory<O, S> factory, Map<String, Property<?>> properties) {
        this.owner = owner;
        // Properties keep the order they were added in; Minecraft's StateDefinition sorts them by
        // name, which fixes the order of getProperties and of the states, so any() can return a
        // different state here.
        this.properties = Collections.unmodifiableMap(properties);
        List<Property<?>> props = new ArrayList<>(properties.values());
        List<List<Comparable<?>>> combos = new ArrayList<>();
        combos.add(List.of());
        for (Property<?> p : props) {
            List<List<Comparable<?>>> next = new ArrayList<>();
            for (List<Comparable<?>> c : combos)
                for (Comparable<?> v : p.getPossibleValues()) {
                    List<Comparable<?>> n = new ArrayList<>(c);
                    n.add(v);
                    next.add(n);
                }
            combos = next;
        }
        List<S> all = new ArrayList<>(combos.size());
        for (List<Comparable<?>> combo : combos) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (int i = 0; i < props.size(); i++) values.put(props.get(i), combo.get(i));
            S state = factory.create(owner, Collections.unmodifiableMap(values));
            state.definition = this;
            byValues.put(List.copyOf(combo), state);
            all.add(state);
        }
        this.states = Collections.unmodifiableList(all);
    }

    S lookup(List<Comparable<?>> values) {
        S s = byValues.get(values);
        if (s == null) throw new IllegalArgumentException("No state of " + owner + " with values " + values);
        return s;
    }

    public O getOwner() {
        return owner;
    }

    public S any() {
        return states.get(0);
    }

    public List<S> getPossibleStates() {
        return states;
    }

    public Collection<Property<?>> getProperties() {
        return properties.values();
    }

    public Property<?> getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public String toString() {
        return "StateDefinition{" + owner + ", " + properties.keySet() + "}";
    }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                // Adding the same property object twice is allowed here; Minecraft's builder
                // throws on any repeated name and also rejects names that do not match its name
                // pattern.
                if (properties.containsKey(p.getName()) && properties.get(p.getName()) != p)
                    throw new IllegalArgumentException(owner + " has two properties named " + p.getName());
                if (p.getPossibleValues().size() <= 1)
                    throw new IllegalArgumentException(owner + " property " + p.getName() + " needs at least two values");
                properties.put(p.getName(), p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, factory, new LinkedHashMap<>(properties));
        }
    }
}
