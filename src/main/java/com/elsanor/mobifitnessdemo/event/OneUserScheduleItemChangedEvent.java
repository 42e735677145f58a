/*
 * Event type with no fields or methods, so an instance carries no data beyond its own class.
 */
package com.elsanor.mobifitnessdemo.event;

public class OneUserScheduleItemChangedEvent {
}
