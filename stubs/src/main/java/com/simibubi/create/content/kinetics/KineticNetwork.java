// Stand-in for Create's KineticNetwork: the members of one driven network, with stress summed against capacity.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KineticNetwork {
    public Long id;
    /** Generators of the network, with the capacity (per rpm) each adds. */
    public final Map<KineticBlockEntity, Float> sources = new LinkedHashMap<>();
    /** Every block of the network, with the stress (per rpm) each applies. */
    public final Map<KineticBlockEntity, Float> members = new LinkedHashMap<>();
    private float currentCapacity;
    private float currentStress;

    public KineticNetwork(Long id) {
        this.id = id;
    }

    /** Files a block with what it adds and applies now. */
    public void add(KineticBlockEntity be) {
        if (be.isSource())
            sources.put(be, be.calculateAddedStressCapacity());
        members.put(be, be.calculateStressApplied());
    }

    public void remove(KineticBlockEntity be) {
        sources.remove(be);
        members.remove(be);
        updateNetwork();
    }

    public void updateCapacityFor(KineticBlockEntity be, float capacity) {
        sources.put(be, capacity);
        updateNetwork();
    }

    public void updateStressFor(KineticBlockEntity be, float stress) {
        members.put(be, stress);
        updateNetwork();
    }

    /** Capacity in stress units: each generating source's capacity per rpm times its speed. */
    public float calculateCapacity() {
        float total = 0;
        // Each source's capacity is scaled here by the speed the network gives it, unlike Create,
        // which scales it by the source's own generated speed.
        for (Map.Entry<KineticBlockEntity, Float> e : sources.entrySet())
            if (e.getKey().getGeneratedSpeed() != 0)
                total += e.getValue() * Math.abs(e.getKey().getTheoreticalSpeed());
        return total;
    }

    /** Stress in stress units: each member's impact per rpm times its speed. */
    public float calculateStress() {
        float total = 0;
        for (Map.Entry<KineticBlockEntity, Float> e : members.entrySet())
            total += e.getValue() * Math.abs(e.getKey().getTheoreticalSpeed());
        return total;
    }

    /** Re-sums stress and capacity and tells every member. */
    public void updateNetwork() {
        currentCapacity = calculateCapacity();
        currentStress = calculateStress();
        int size = members.size();
        for (KineticBlockEntity be : List.copyOf(members.keySet()))
            be.updateFromNetwork(currentCapacity, currentStress, size);
    }

    public float getCapacity() {
        return currentCapacity;
    }

    public float getStress() {
        return currentStress;
    }

    public boolean isOverStressed() {
        return currentStress > currentCapacity;
    }

    public int getSize() {
        return members.size();
    }
}
