/*
 * Maps rows of the "Recurring" table to objects through JPA, with an int primary key, a Node
 * string and a Cost value, read and written through plain getters and setters.
 */
package com.bradevio.PurchaseCommands;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity()
@Table(name = "Recurring")

public class PurchaseCommandsDB {

    @Id
    private int Id;
    private String Node;
    /**
     * Cost is a boxed Double, so an unset cost is null rather than 0.0.
     */
    private Double Cost;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getNode() {
        return Node;
    }

    public void setNode(String Node) {
        this.Node = Node;
    }

    public Double getCost() {
        return Cost;
    }

    public void setCost(Double Cost) {
        this.Cost = Cost;
    }
}
