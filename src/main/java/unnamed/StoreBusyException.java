package unnamed;

// Thrown by RecordStoreManager when the record store is already open.
final class StoreBusyException extends RuntimeException {
}
