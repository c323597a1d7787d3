package com.ixtano.engine.topology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Picks crank throw angles and cam lobe angles so that a group of cylinders fires as evenly as
 * possible around the 720&deg; cycle. A cylinder's firing angle follows from its bore phase minus its
 * crank throw; cylinders sharing a lobe follow the first cylinder on that lobe, while free cylinders
 * may fire on either revolution. The score compares every firing interval to the ideal
 * {@code 720/n}&deg;, with a small penalty for consecutively indexed cylinders firing close together
 * in the sequence.
 *
 * <p>Pure planning helper; it never touches the level.
 */
public final class FiringPlanner {

    /** Degrees in one firing cycle. */
    public static final double CYCLE = 720;
    /** Smallest throw increment in degrees (one engine-crank step). */
    public static final double THROW_STEP = 15;
    /** Smallest lobe increment in degrees (half a throw step). */
    public static final double LOBE_STEP = THROW_STEP / 2;

    private static final int RESTARTS = 40;
    private static final int STEPS = 6000;
    private static final double NEIGHBOUR_WEIGHT = 1e-3;
    // Largest cylinder count for the exhaustive cams-only sweep; above it the annealer is used.
    private static final int EXHAUSTIVE_LIMIT = 16;

    /**
     * Which throw steps are searched: {@link #SMOOTH} every step, {@link #CROSS_PLANE} only
     * 90&deg; multiples, {@link #FLAT_PLANE} 180&deg; multiples, and {@link #CAMS_ONLY} keeps the
     * player's own throws fixed — the score then depends on the lobe revolutions alone.
     */
    public enum Style {
        SMOOTH(1), CROSS_PLANE(6), FLAT_PLANE(12), CAMS_ONLY(0);

        private final int stride;

        Style(final int stride) {
            this.stride = stride;
        }

        public int stride() {
            return this.stride;
        }
    }

    /** One cylinder as the scanner sees it: its crank, bore phase, its lobe slot (or {@code -1}). */
    public record Cylinder(int crank, double bore, int lobe) {
    }

    /**
     * The solution. {@link #order} is the proposed firing sequence as cylinder indices into the
     * input list; {@link #deviation} is the largest difference in degrees between any firing
     * interval and {@link #CYCLE}{@code /n} (0 = perfectly even spacing).
     */
    public record Plan(
            double[] throwAngles,
            double[] fireAngles,
            double[] lobeAngles,
            int[] order,
            double deviation
    ) {
        /** True when every interval is within half a degree of ideal. */
        public boolean even() {
            return this.deviation < 0.5;
        }
    }

    private FiringPlanner() {
    }

    /**
     * Plans a firing sequence for {@code cylinders} (whose {@link Cylinder#lobe()} slots are
     * negative when unassigned). Each free cylinder with a valid lobe slot gets that lobe set to half
     * its firing angle. The returned {@link Plan#fireAngles} are each cylinder's firing angle in
     * degrees and {@link Plan#order} is the firing sequence as cylinder indices.
     */
    public static Plan solve(
            final Style style, final int direction, final double[] currentThrows, final double[] lobes,
            final List<Cylinder> cylinders
    ) {
        // currentThrows must hold one throw per crank index used by any cylinder, because
        // topDeadCentre indexes it with Cylinder.crank().
        int n = cylinders.size();
        int t = currentThrows.length;
        if (n == 0) {
            return new Plan(
                    currentThrows.clone(), new double[0], lobes.clone(), new int[0], 0
            );
        }
        int[] leaders = leaders(cylinders);
        int[] free = freeCylinders(leaders);
        int[] options = optionsFor(style);
        State best = null;
        // The sweep tries 2^free.length revolution masks. Capping n at 16 keeps it to at most
        // 65,536 cost evaluations, and the long mask avoids int overflow.
        if (style == Style.CAMS_ONLY && n <= EXHAUSTIVE_LIMIT) {
            // With the throws fixed only the free cylinders' revolutions matter, so every
            // combination of them is tried.
            int[] fixedSteps = new int[t];
            for (int i = 0; i < t; i++) {
                fixedSteps[i] = angleStep(currentThrows[i]);
            }
            boolean[] revolution = new boolean[n];
            for (long mask = 0; mask < (1L << free.length); mask++) {
                for (int k = 0; k < free.length; k++) {
                    revolution[free[k]] = ((mask >> k) & 1L) == 1L;
                }
                double cost = cost(cylinders, leaders, direction, fixedSteps, revolution);
                if (best == null || cost < best.cost) {
                    best = new State(fixedSteps.clone(), revolution.clone(), cost);
                    // For more than two cylinders the neighbour penalty is always positive, so
                    // this early exit (like the 1e-9 exits in the annealer) can only trigger for
                    // one or two cylinders.
                    if (cost < 1e-12) {
                        break;
                    }
                }
            }
        } else {
            // Otherwise anneal from seeded random restarts.
            Random random = new Random(31L * n + 7L * t + style.ordinal());
            for (int restart = 0; restart < RESTARTS; restart++) {
                if (best != null && best.cost <= 1e-9) {
                    break;
                }
                State candidate = anneal(style, options, direction, currentThrows, cylinders, leaders,
                        free, random);
                if (best == null || candidate.cost < best.cost) {
                    best = candidate;
                }
            }
        }

        double[] throwAngles = new double[t];
        for (int i = 0; i < t; i++) {
            // Steps are grid indices 0..23; for example, step 6 becomes 90 degrees.
            throwAngles[i] = best.steps[i] * THROW_STEP;
        }
        double[] fire = fires(cylinders, leaders, direction, best.steps, best.revolution);
        double[] lobeAngles = lobes.clone();
        // Only leaders write lobe angles, since followers share their leader's slot. The lobe is
        // half the firing angle, so a cylinder firing at 540 degrees sets its lobe to 270.
        for (int i : free) {
            int slot = cylinders.get(i).lobe();
            // A slot outside the lobes array is silently skipped, leaving that lobe's angle
            // unchanged.
            if (slot >= 0 && slot < lobes.length) {
                lobeAngles[slot] = fire[i] / 2;
            }
        }
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        // Arrays.sort on objects is stable, so cylinders firing at the same angle stay in index
        // order.
        Arrays.sort(order, Comparator.comparingDouble(i -> fire[i]));
        int[] fireOrder = new int[n];
        for (int i = 0; i < n; i++) {
            fireOrder[i] = order[i];
        }
        return new Plan(throwAngles, fire, lobeAngles, fireOrder, deviation(fire));
    }

    /**
     * Firing intervals around the cycle for an already-computed {@code fireAngles} (length {@code n}).
     */
    public static double[] intervals(final double[] fireAngles) {
        int n = fireAngles.length;
        double[] sorted = fireAngles.clone();
        Arrays.sort(sorted);
        double[] out = new double[n];
        for (int i = 0; i < n; i++) {
            // The last gap wraps through the cycle end. Angles 0, 180 and 540 give gaps 180, 360
            // and 180, which sum to 720.
            out[i] = i + 1 < n ? sorted[i + 1] - sorted[i] : sorted[0] + CYCLE - sorted[n - 1];
        }
        return out;
    }

    /** Largest interval's deviation from the even ideal {@code CYCLE / n}. 0 for a single cylinder. */
    private static double deviation(final double[] fire) {
        if (fire.length < 2) {
            return 0;
        }
        // With four cylinders the ideal gap is 180; gaps of 180, 180, 90 and 270 give a deviation
        // of 90.
        double ideal = CYCLE / fire.length;
        double worst = 0;
        for (double gap : intervals(fire)) {
            worst = Math.max(worst, Math.abs(gap - ideal));
        }
        return worst;
    }

    private record State(int[] steps, boolean[] revolution, double cost) {
    }

    /** Throw steps the style may choose from, one crank revolution at the style's stride. */
    private static int[] optionsFor(final Style style) {
        if (style.stride() == 0) {
            return new int[0];
        }
        // 24 steps of 15 degrees make one 360-degree crank revolution. A stride of 6 yields steps
        // 0, 6, 12 and 18.
        int count = 24;
        List<Integer> options = new ArrayList<>();
        for (int i = 0; i < count; i += style.stride()) {
            options.add(i);
        }
        return options.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Nearest {@link #THROW_STEP}-grid index for an angle (for pinning the cams-only throws). */
    private static int angleStep(final double degrees) {
        int count = 24;
        // The double modulo keeps negative angles in range: -15 degrees rounds to -1, which maps
        // to 23.
        return ((int) Math.round(degrees / THROW_STEP) % count + count) % count;
    }

    /**
     * Leader per cylinder: {@code leaders[i] == i} for a free cylinder, else the earliest index
     * sharing its non-negative lobe slot.
     */
    private static int[] leaders(final List<Cylinder> cylinders) {
        int n = cylinders.size();
        int[] leaders = new int[n];
        for (int i = 0; i < n; i++) {
            leaders[i] = i;
            int lobe = cylinders.get(i).lobe();
            // A follower always points at a lower index, so fires() fills in each leader before
            // any of its followers.
            for (int j = 0; lobe >= 0 && j < i; j++) {
                if (cylinders.get(j).lobe() == lobe) {
                    leaders[i] = j;
                    break;
                }
            }
        }
        return leaders;
    }

    private static int[] freeCylinders(final int[] leaders) {
        return java.util.stream.IntStream.range(0, leaders.length).filter(i -> leaders[i] == i).toArray();
    }

    private static State anneal(
            final Style style, final int[] options, final int direction,
            final double[] current, final List<Cylinder> cylinders, final int[] leaders,
            final int[] free, final Random random
    ) {
        int n = cylinders.size();
        int t = current.length;
        int[] steps = new int[t];
        for (int i = 0; i < t; i++) {
            // CAMS_ONLY keeps every throw exactly where the player put it; otherwise start from a
            // random one of the style's options.
            steps[i] = style == Style.CAMS_ONLY
                    ? angleStep(current[i])
                    : options[random.nextInt(options.length)];
        }
        boolean[] revolution = new boolean[n];
        for (int i = 0; i < n; i++) {
            revolution[i] = random.nextBoolean();
        }
        double cost = cost(cylinders, leaders, direction, steps, revolution);
        State best = new State(steps.clone(), revolution.clone(), cost);
        // With no throws to move, every annealing step flips a revolution instead.
        boolean movableThrows = style != Style.CAMS_ONLY && t > 0;
        for (int step = 0; step < STEPS && best.cost > 1e-9; step++) {
            // Temperature falls linearly from about 0.05 towards 1e-6, and the added floor keeps
            // the exp() argument finite.
            double temperature = 5e-2 * (1 - (double) step / STEPS) + 1e-6;
            int throwIndex = -1;
            int throwOld = 0;
            int revolutionIndex = -1;
            if (movableThrows && random.nextBoolean()) {
                throwIndex = random.nextInt(t);
                throwOld = steps[throwIndex];
                steps[throwIndex] = options[random.nextInt(options.length)];
            } else {
                // free is never empty here because cylinder 0 is always its own leader.
                int slot = random.nextInt(free.length);
                revolutionIndex = free[slot];
                revolution[revolutionIndex] = !revolution[revolutionIndex];
            }
            double next = cost(cylinders, leaders, direction, steps, revolution);
            // A worse move is accepted with probability exp(-(next - cost) / temperature), which
            // lets the search escape local minima early on.
            boolean accept = next <= cost
                    || random.nextDouble() < Math.exp((cost - next) / temperature);
            if (accept) {
                cost = next;
                if (cost < best.cost) {
                    best = new State(steps.clone(), revolution.clone(), cost);
                }
            } else if (throwIndex >= 0) {
                steps[throwIndex] = throwOld;
            } else {
                revolution[revolutionIndex] = !revolution[revolutionIndex];
            }
        }
        return best;
    }

    /** A cylinder's top-dead-centre angle: its bore phase minus its crank's throw. */
    private static double topDeadCentre(final Cylinder cylinder, final int[] steps) {
        return cylinder.bore() - steps[cylinder.crank()] * THROW_STEP;
    }

    /**
     * Every cylinder's firing angle. Leaders take their top-dead-centre in the design direction
     * (plus 360&deg; on the second revolution); followers add the phase difference
     * {@code direction * (tdc_i - tdc_leader)}, wrapped to 360&deg;, to their leader's firing angle.
     */
    private static double[] fires(
            final List<Cylinder> cylinders, final int[] leaders, final int direction,
            final int[] steps, final boolean[] revolution
    ) {
        int n = cylinders.size();
        double[] out = new double[n];
        for (int i = 0; i < n; i++) {
            Cylinder cylinder = cylinders.get(i);
            double to = topDeadCentre(cylinder, steps);
            if (leaders[i] == i) {
                // direction is used as a sign (+1 or -1) for rotation sense. The revolution flag
                // adds 360 degrees, so a leader lands in the first or second half of the cycle.
                out[i] = wrap(direction * to + (revolution[i] ? 360 : 0), CYCLE);
            } else {
                int leader = leaders[i];
                double tl = topDeadCentre(cylinders.get(leader), steps);
                // A follower fires within 360 degrees after its leader and ignores its own
                // revolution flag.
                out[i] = wrap(out[leader] + wrap(direction * (to - tl), 360), CYCLE);
            }
        }
        return out;
    }

    /**
     * Lower is better. Squared normalised deviation of every firing interval from {@code CYCLE / n}
     * (zero iff perfectly even), plus for more than two cylinders a small penalty of
     * {@link #NEIGHBOUR_WEIGHT} divided by how far apart consecutively indexed cylinders sit in the
     * firing sequence.
     */
    private static double cost(
            final List<Cylinder> cylinders, final int[] leaders, final int direction,
            final int[] steps, final boolean[] revolution
    ) {
        int n = cylinders.size();
        double[] out = fires(cylinders, leaders, direction, steps, revolution);
        double ideal = CYCLE / n;
        double c = 0;
        for (double gap : intervals(out)) {
            // Normalising by the ideal keeps the cost scale-free across cylinder counts. For n =
            // 4, a gap of 270 gives d = 0.5 and adds 0.25.
            double d = (gap - ideal) / ideal;
            c += d * d;
        }
        if (n > 2) {
            Integer[] order = new Integer[n];
            for (int i = 0; i < n; i++) {
                order[i] = i;
            }
            Arrays.sort(order, Comparator.comparingDouble(i -> out[i]));
            int[] rank = new int[n];
            for (int i = 0; i < n; i++) {
                rank[order[i]] = i;
            }
            for (int i = 0; i + 1 < n; i++) {
                int distance = Math.abs(rank[i] - rank[i + 1]);
                // Rank distance is measured around the ring: with n = 6, ranks 0 and 5 are 1
                // apart.
                distance = Math.min(distance, n - distance);
                c += NEIGHBOUR_WEIGHT / Math.max(1, distance);
            }
        }
        return c;
    }

    private static double wrap(final double degrees, final double period) {
        // Java's % keeps the dividend's sign, so a negative remainder is lifted: wrap(-90, 720)
        // gives 630.
        double m = degrees % period;
        return m < 0 ? m + period : m;
    }
}
