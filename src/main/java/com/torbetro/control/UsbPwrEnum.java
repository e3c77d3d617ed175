/*
 * Names six USB targets: four numbered ports, plus host and OTG.
 */
package com.torbetro.control;

public enum UsbPwrEnum {
    USB1,
    USB2,
    USB3,
    USB4,
    USB_HOST,
    USB_OTG
}
