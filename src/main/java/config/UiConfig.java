package config;

public class UiConfig {
}
