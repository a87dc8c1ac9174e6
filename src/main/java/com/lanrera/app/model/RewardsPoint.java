package com.lanrera.app.model;

/**
 * The reward points of the logged-in user.
 */
public class RewardsPoint {

    private int rewardPoints;

    public int getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(int rewardPoints) {
        this.rewardPoints = rewardPoints;
    }
}
