// Stand-in for the product framework's WritableDataObject, written for this module.
package com.adventnet.persistence;

public class WritableDataObject extends DataObject {
}
