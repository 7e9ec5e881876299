/*
 * Holds a preferred host, a backup host and a port, either built directly or parsed from one
 * colon-separated string.
 */
package com.brivazo.im.conn.entity;

public class ServerAddrEntity {
    public String priorIP;
    public String backupIP;
    public int port;

    public ServerAddrEntity(String ip1, String ip2, int pPort) {
        this.priorIP = ip1;
        this.backupIP = ip2;
        this.port = pPort;
    }

    public ServerAddrEntity() {
    }

    public static ServerAddrEntity analyzeIMTokenHost(String pAddress) {
        // Needs at least three parts. For example, "hostA:hostB:8000" gives hostA, hostB and 8000,
        // while "hostA:8000" returns null. Parts after the third are ignored, a port that is not a
        // number throws NumberFormatException, and a null argument throws NullPointerException.
        String[] strInfos = pAddress.split(":");
        if (strInfos.length < 3) {
            return null;
        }
        ServerAddrEntity addrsEntity = new ServerAddrEntity();
        addrsEntity.priorIP = strInfos[0];
        addrsEntity.backupIP = strInfos[1];
        addrsEntity.port = Integer.valueOf(strInfos[2]);
        return addrsEntity;
    }

    @Override
    public String toString() {
        return "ServerAddrEntity{" +
                "priorIP='" + priorIP + '\'' +
                ", backupIP='" + backupIP + '\'' +
                ", port=" + port +
                '}';
    }
}
