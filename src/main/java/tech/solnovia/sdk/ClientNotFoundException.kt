/*
 * Unchecked exception whose message quotes the client name that was not found.
 */
package tech.solnovia.sdk

class ClientNotFoundException(client: String): RuntimeException("Client '$client' not found")
