/*
 * Carries no data; the type alone is the whole message.
 */
package com.elsanor.mobifitnessdemo.event;

public class PersonalScheduleChangedEvent {
}
