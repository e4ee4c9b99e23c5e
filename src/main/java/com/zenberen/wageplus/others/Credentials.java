package com.zenberen.wageplus.others;

public class Credentials {
    public String email;
    public String password;
    public String product;
}
