package com.ibm.security.verifysdk;

// Outer class of the cloud transaction result; its parser is the file CloudTransactionResult$CloudTransactionResultParser.java
class CloudTransactionResult {
}
