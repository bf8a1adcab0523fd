/*
 * Holds seven text values that are set together through the full constructor or one at a time
 * through the setters, and are read back through the matching getters.
 */
package com.zenroro.lukin.lg2.Sheet;

public class Infocard {

    private String school;
    private String department;
    private String height;
    private String age;
    private String be;
    private String like;
    private String hope;


    /**
     * Leaves every field null. This lets a mapper build an empty instance first and then fill it
     * through the setters.
     */
    public Infocard() {

    }

    /**
     * Stores the arguments as given, without checks, so any of them may be null.
     */
    public Infocard(String school, String department, String height, String age, String be, String like, String hope) {
        this.school = school;
        this.department = department;
        this.height = height;
        this.age = age;
        this.be = be;
        this.like = like;
        this.hope = hope;
    }

    public String getSchool() {
        return school;
    }

    public String getDepartment() {
        return department;
    }

    public String getHeight() {
        return height;
    }

    public String getAge() {
        return age;
    }

    public String getBe() {
        return be;
    }

    public String getLike() {
        return like;
    }

    public String getHope() {
        return hope;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBe(String be) {
        this.be = be;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public void setHope(String hope) {
        this.hope = hope;
    }

}
