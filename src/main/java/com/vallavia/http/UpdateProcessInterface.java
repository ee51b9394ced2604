package com.vallavia.http;

public interface UpdateProcessInterface {
	void processUpate(int process);
}
