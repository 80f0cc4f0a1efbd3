package com.fr.web.schedule;

import com.fr.base.Nameable;

/**
 * A schedule action with a name.
 */
public abstract class AbstractScheduleAction implements ScheduleAction, Nameable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
