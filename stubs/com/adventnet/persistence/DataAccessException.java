// Stand-in for the product framework's DataAccessException, written for this module.
package com.adventnet.persistence;

public class DataAccessException extends Exception {

    public DataAccessException(String message) {
        super(message);
    }
}
