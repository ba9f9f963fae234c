package com.melridor.manager;

/** Whether the user has bought the PRO upgrade. */
public enum SubscriptionType {
    NO, PRO
}
