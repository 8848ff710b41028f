/*
 * Carries three angles, alpha, beta and gamma, as a session event named deviceOrientation. equals
 * first requires an instance of this type. It then defers to the base class, which demands the
 * exact same runtime class and event name, and finally compares each angle with Double.compare.
 * hashCode mirrors this by seeding with the base hash, which is the event name's hash.
 */
package com.mitetia.mobileReplay.domain;

public class OrientationEventData extends SessionEventData {
    private double alpha;
    private double beta;
    private double gamma;

    public OrientationEventData(double alpha, double beta, double gamma) {
        this.alpha = alpha;
        this.beta = beta;
        this.gamma = gamma;
    }

    public OrientationEventData() {
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public double getBeta() {
        return beta;
    }

    public void setBeta(double beta) {
        this.beta = beta;
    }

    public double getGamma() {
        return gamma;
    }

    public void setGamma(double gamma) {
        this.gamma = gamma;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if(!(o instanceof OrientationEventData)) {
            return false;
        }

        if(!super.equals(o)) {
            return false;
        }

        OrientationEventData other = (OrientationEventData)o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if(Double.compare(alpha,other.alpha) != 0) {
            return false;
        }

        if(Double.compare(beta,other.beta) != 0) {
            return false;
        }

        if(Double.compare(gamma,other.gamma) != 0) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;

        // Zero maps to 0L, and -0.0 also lands here because -0.0 != 0.0 is false. For alpha 1.0
        // the bits are 0x3FF0000000000000, and XOR-ing the high half into the low half gives
        // 0x3FF00000.
        temp = (alpha != 0.0d) ? Double.doubleToLongBits(alpha) : 0L;
        result = 31 * result + (int)(temp ^ (temp >>> 32));

        temp = (beta != 0.0d) ? Double.doubleToLongBits(beta) : 0L;
        result = 31 * result + (int)(temp ^ (temp >>> 32));

        temp = (gamma != 0.0d) ? Double.doubleToLongBits(gamma) : 0L;
        result = 31 * result + (int)(temp ^ (temp >>> 32));

        return result;
    }

    @Override
    public String getEventName() {
        return "deviceOrientation";
    }
}
