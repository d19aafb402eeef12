package com.smart.data;

/**
 * Payment details of a need. The app keeps the object but reads none of its values.
 */
public class CPaymentInfo {
}
