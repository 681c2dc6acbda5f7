/*
 * Holds one progress report from a repository scan: the repository, a group's name, that group's
 * position and the repository's total group count, all set once by the constructor and read only
 * through getters.
 */
package org.mitevex.mavenzilla.event;

import java.util.EventObject;

import org.mitevex.mavenzilla.Repository;

public class ProgressEvent extends EventObject {

	private Repository repository;
	private String groupName;
	private int groupNumber;
    private int numberOfGroupsInRepository;

	/**
	 * The total comes before groupNumber here, so two swapped int arguments would still compile.
	 */
	public ProgressEvent(Object source, Repository repository, int numberOfGroupsInRepository, int groupNumber, String groupName) {
		super(source);
		this.repository = repository;
        this.numberOfGroupsInRepository = numberOfGroupsInRepository;
		this.groupNumber = groupNumber;
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

    public int getNumberOfGroupsInRepository() {
        return this.numberOfGroupsInRepository;
    }

	public Repository getRepository() {
		return repository;
	}
}
