package com.evbezo.ontkernel;

import java.util.Date;

/**
 * The account and its working-hours state.
 */
public class UserStatus {
    public int accountId;
    public int workhours_status;
    public Date workhours_timestamp;
    public int workhours_totMin;
}
