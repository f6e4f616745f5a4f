// Stand-in for the cardiovascular algorithm library (com.example.createaar), not served by any registry: see README "Stand-ins".
package com.example.createaar.bean;

public class PersonInfoBean {
    private int sex;
    private int age;
    private int height;
    private int weight;

    /** height in cm, weight in kg. */
    public PersonInfoBean(int sex, int age, int height, int weight) {
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "PersonInfoBean{sex=" + sex + ", age=" + age + ", height=" + height + ", weight=" + weight + "}";
    }
}
